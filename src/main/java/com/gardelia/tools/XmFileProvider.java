/*
 * A FileProvider subclass with nothing added, giving the app its own provider class to declare.
 */
package com.gardelia.tools;

import androidx.core.content.FileProvider;

public class XmFileProvider extends FileProvider {
}
