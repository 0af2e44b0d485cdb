/*
 * Plain holder with no behaviour: role, begin, end, from, to, text and var, all public.
 */
package com.mivenix.farosh.models;

public class TransferResult {

    public int role;
    public long begin;
    public long end;
    public String from;
    public String to;
    public String text;
    public String var;

}
