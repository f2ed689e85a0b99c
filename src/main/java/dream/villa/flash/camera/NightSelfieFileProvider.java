package dream.villa.flash.camera;

import android.support.v4.content.FileProvider;

/**
 * Adds no behaviour. It gives the superclass FileProvider a class name in this app's package.
 */
public class NightSelfieFileProvider  extends FileProvider
{
}
