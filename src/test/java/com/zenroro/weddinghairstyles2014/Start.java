package com.zenroro.weddinghairstyles2014;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenroro.weddinghairstyles2014.bean.FeedItem;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: opens DetailActivity on one feed item under Robolectric and prints what the
 * screen shows. mvn -q test-compile exec:java@start -Dexec.args="ID TAB CAPTION PICTURE_URL LIKES SHARES"
 * (an empty PICTURE_URL, "", for an item without a picture).
 */
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.item", String.join("\n", args));
        int failures = 0;
        for (Failure failure : JUnitCore.runClasses(Screen.class).getFailures()) {
            System.err.println(failure.getTrace());
            failures++;
        }
        System.exit(failures);
    }

    /** Opens the item handed in through main and lets the main looper run until its work lands. */
    static DetailActivity open(FeedItem item) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class,
                intent.putExtra("model", item)).setup().get();
        for (int i = 0; i < 50 && !item.getImages_large().isEmpty() && activity.imgs.getDrawable() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void show() throws InterruptedException {
            String[] args = System.getProperty("start.item").split("\n", -1);
            FeedItem item = new FeedItem();
            item.setId(args[0]);
            item.setTab(args[1]);
            item.setCaption(args[2]);
            item.setImages_large(args[3]);
            item.setDing_count(args[4]);
            item.setShare_count(args[5]);
            DetailActivity a = open(item);
            System.out.println("title:   " + a.getSupportActionBar().getTitle());
            System.out.println("caption: " + a.tv.getText());
            System.out.println("likes:   " + a.tvding.getText() + "   shares: " + a.tvshare.getText());
            System.out.println("picture: " + (a.imgs.getVisibility() == View.GONE ? "hidden"
                    : a.imgs.getDrawable() == null ? "not loaded"
                    : a.imgs.getDrawable().getIntrinsicWidth() + "x" + a.imgs.getDrawable().getIntrinsicHeight()
                    + " shown " + a.imgs.getLayoutParams().width + "x" + a.imgs.getLayoutParams().height));
            System.out.println("related: " + shadowOf(a.webview).getLastLoadedUrl());
        }
    }
}
