/*
 * Holds a database name and an integer size, fixed at construction; only this package can create
 * one.
 */
package com.eltefen.codebhak.init;

public class DatabaseOption {
    private String mName;
    private int mSize;

    DatabaseOption(String _name, int _size) {
        this.mName = _name;
        this.mSize = _size;
    }

    public String getName() {
        return mName;
    }

    public int getSize() {
        return mSize;
    }
}
