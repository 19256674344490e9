/*
 * Subclass of the androidx FileProvider that adds no members and inherits all its behavior.
 */
package com.sydelia.nationfinder.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
