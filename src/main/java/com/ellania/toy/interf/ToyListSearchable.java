/*
 * Contract for a list screen that reloads its content for new search keywords.
 */
package com.ellania.toy.interf;

/**
 * A toy list that can search for key words (the search screens; SearchAdapter calls it).
 */
public interface ToyListSearchable {
    void search(String keyWords);
}
