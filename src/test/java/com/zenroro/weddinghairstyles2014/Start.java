/*
 * Opens DetailActivity outside the test suite and prints what it shows. main packs the
 * command-line fields into the start.item property and runs the nested Screen class under JUnit.
 * Screen builds a FeedItem from that property, opens the activity under Robolectric, and prints
 * its title, caption, counts, picture state and related URL. item, idleUntil and open are also the
 * helpers DetailActivityTest uses to build items, open screens and wait for work posted to the
 * main looper.
 */
package com.zenroro.weddinghairstyles2014;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zenroro.weddinghairstyles2014.bean.FeedItem;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: opens DetailActivity on a feed item under Robolectric and prints the screen.
 * mvn -q test-compile exec:java@start -Dexec.args="ID TAB CAPTION PICTURE_URL LIKES SHARES", - for empty
 */
public class Start {

    public static void main(String[] args) {
        // JUnit creates Screen itself, so the fields travel in a system property. A lone "-"
        // becomes empty, so the args 1 hair Veil - 10 3 give no picture.
        System.setProperty("start.item", String.join("\n", args).replaceAll("(?m)^-$", "")); // - is empty
        Result result = JUnitCore.runClasses(Screen.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The exit code is 0 only if Screen passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Needs at least six fields in this order, or an index beyond the array throws.
     */
    static FeedItem item(String... fields) {
        FeedItem item = new FeedItem();
        item.setId(fields[0]);
        item.setTab(fields[1]);
        item.setCaption(fields[2]);
        item.setImages_large(fields[3]);
        item.setDing_count(fields[4]);
        item.setShare_count(fields[5]);
        return item;
    }

    /** Lets the main looper run, for 5 seconds at most, until done. */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 50 passes of 100 ms. Each pass lets background threads such as downloads progress,
        // then runs what they posted to the main looper, for example ImageUtil's callback.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns the final state so callers can assert on it.
        return done.getAsBoolean();
    }

    static DetailActivity open(FeedItem item) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
        // setup drives the activity through create, start and resume.
        DetailActivity a = Robolectric.buildActivity(DetailActivity.class,
                intent.putExtra("model", item)).setup().get();
        // Waits only when a picture URL is set. The result is ignored, so after 5 seconds an
        // unloaded picture still returns the screen.
        idleUntil(() -> item.getImages_large().isEmpty() || a.imgs.getDrawable() != null);
        return a;
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void show() throws InterruptedException {
            // The -1 limit keeps trailing empty fields, such as a last argument of "-".
            FeedItem item = item(System.getProperty("start.item").split("\n", -1));
            DetailActivity a = open(item);
            System.out.printf("title:   %s%ncaption: %s%nlikes:   %s   shares: %s%npicture: %s%nrelated: %s%n",
                    a.getSupportActionBar().getTitle(), a.tv.getText(), a.tvding.getText(), a.tvshare.getText(),
                    a.imgs.getVisibility() == View.GONE ? "hidden" : a.imgs.getDrawable() == null ? "not loaded"
                    : a.imgs.getDrawable().getIntrinsicWidth() + "x" + a.imgs.getDrawable().getIntrinsicHeight()
                    + ", shown " + a.imgs.getLayoutParams().height + "px high", shadowOf(a.webview).getLastLoadedUrl());
            // Waits up to 5 seconds for this id's ACache entry, so the screen's background write
            // can finish before main calls System.exit.
            idleUntil(() -> new File(a.getCacheDir(), "ACache/like" + item.getId()).isFile());
        }
    }
}
