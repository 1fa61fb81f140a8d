package com.eltefen.codebhak.models;

/**
 * A row of the word lists. A row with an index is a letter header; isVisible false marks a row
 * that the lists skip.
 */
public class Phrase {
    public String phrase;
    public Integer id;
    public String language;
    public String index;
    public boolean isVisible = true;
}
