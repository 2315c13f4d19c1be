package org.norredex.nativescript_hms_maps;

public final class R {
    private R() {
    }
}
