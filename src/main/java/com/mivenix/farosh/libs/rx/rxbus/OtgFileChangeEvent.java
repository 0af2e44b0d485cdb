/*
 * Carries a file path string in a public field, built only through create.
 */
package com.mivenix.farosh.libs.rx.rxbus;

public class OtgFileChangeEvent {
    public String path;

    private OtgFileChangeEvent(String path){
        this.path = path;
    }

    public static OtgFileChangeEvent create(String path){
        return new OtgFileChangeEvent(path);
    }
}
