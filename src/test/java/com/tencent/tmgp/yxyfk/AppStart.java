package com.tencent.tmgp.yxyfk;

import org.junit.Test;

/** The start: Robolectric creates MainActivity, and what the screen then shows is printed. */
public class AppStart extends AppTest {

    @Test
    public void printScreen() {
        start();
        System.out.println("Screen: " + texts(dialog()));
    }
}
