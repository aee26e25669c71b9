/*
 * Plain mutable pair of integer width and height, with no checks on either value.
 */
package app.media.util;

public class Dimensions {

    public int width;
    public int height;

}
