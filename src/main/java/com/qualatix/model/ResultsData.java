/*
 * Holds the get_results reply as public fields. isValid checks only the success flag and a
 * non-null payload, so a valid reply can still have a null items list.
 */
package com.qualatix.model;

import java.util.List;

/** get_results reply: the latest result of each market. */
public class ResultsData {
    public boolean success;
    public String message;
    public Payload data;

    public boolean isValid() { return success && data != null; }
    public Payload getPayload() { return data; }

    public static class Payload {
        public List<ResultItem> items;

        public List<ResultItem> getItems() { return items; }
    }

    public static class ResultItem {
        public String name;
        public String result;

        public String getName() { return name; }
    }
}
