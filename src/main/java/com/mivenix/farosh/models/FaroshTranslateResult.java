/*
 * Mirrors a translation response with error fields, a record id and data giving from, to, src and
 * a list of results, each with one dst string.
 */
package com.mivenix.farosh.models;

import java.util.List;

public class FaroshTranslateResult {

    public Data data;
    public String errId;
    public String errMsg;
    public String recordId;


    public static class Data {
        public List<TransResults> transResults;
        public String from;
        public String src;
        public String to;


    }

    public static class TransResults {
        public String dst;
    }
}
