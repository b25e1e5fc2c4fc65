/*
 * Subclass of FileProvider that adds no behaviour of its own.
 */
package com.mivorio.dev518100.app560967;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
