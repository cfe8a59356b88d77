/**
 * Gives the core package its OSGi semantic version, 1.0, for export.
 */
@Version("1.0")
package com.evralor.fbp.core;

import org.osgi.annotation.versioning.Version;
