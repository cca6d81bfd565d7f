/*
 * Stand-in for Nokia's UI API full-screen canvas, which no package registry serves. It is written
 * from what GameCanvas uses: a Canvas that takes the whole screen. Nothing more of the API is here.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
