/*
 * IOException with a fixed low-disk-space message that keeps the underlying cause.
 */
package com.telvevel.logocore.utils;

import java.io.IOException;

public class LowDiskSpaceException extends IOException {

    public LowDiskSpaceException(Throwable cause) {
        super("Low disk space!", cause);
    }
}
