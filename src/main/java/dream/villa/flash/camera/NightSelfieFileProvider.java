package dream.villa.flash.camera;

import android.support.v4.b.c;

/**
 * Adds no behaviour. It gives the superclass c a class name in this app's package.
 */
public class NightSelfieFileProvider  extends c
{
}
