// Local replacement for the Dropbox SDK: how an upload treats a file already at its path.
package com.dropbox.core.v2.files;

/**
 * Only OVERWRITE exists here; the SDK's WriteMode also has ADD.
 */
public enum WriteMode {
    OVERWRITE
}
