package game.town;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Loads the PNG pictures that the game ships, by name, and cuts frame strips into single frames.
 */
public class ResourceLoader {

    /**
     * Returns the picture "/name.png", or null when it can't be read.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cuts the picture into frames of width × height, left to right, then top to bottom.
     */
    public static Image[] loadImageFrames(String name, int width, int height) {
        Image image = loadImage(name);
        if (image == null) {
            return null;
        }
        int columns = image.getWidth() / width;
        Image[] frames = new Image[columns * (image.getHeight() / height)];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = Image.createImage(image, (i % columns) * width,
                    (i / columns) * height, width, height, Sprite.TRANS_NONE);
        }
        return frames;
    }
}
