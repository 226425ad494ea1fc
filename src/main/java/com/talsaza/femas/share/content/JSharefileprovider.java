/*
 * An empty subclass of FileProvider whose behavior comes entirely from the AndroidX base class.
 */
package com.talsaza.femas.share.content;

import androidx.core.content.FileProvider;

public class JSharefileprovider extends FileProvider {
}
