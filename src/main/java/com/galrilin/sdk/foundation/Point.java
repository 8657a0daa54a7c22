/*
 * Mutable pair of boxed Integer coordinates that start at 0 unless the two-argument constructor
 * supplies others, which may be null.
 */
package com.galrilin.sdk.foundation;

public class Point {
    private Integer xPoint = new Integer(0);
    private Integer yPoint = new Integer(0);

    public Point() {}

    public Point(Integer xPoint, Integer yPoint) {
        this.xPoint = xPoint;
        this.yPoint = yPoint;
    }

    public void setX(Integer value) {
        xPoint = value;
    }

    public void setY(Integer value) {
        yPoint = value;
    }

    public Integer getX() {
        return xPoint;
    }

    public Integer getY() {
        return yPoint;
    }

    /**
     * For example, x 3 and y -4 give "(3,-4)", and a null coordinate prints as "null".
     */
    public String toString() {
        return "(" + this.xPoint + "," + this.yPoint + ")";
    }
}
