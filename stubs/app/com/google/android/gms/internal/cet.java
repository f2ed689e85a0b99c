// Stand-in for a Google Mobile Ads SDK marker annotation on its classes.
package com.google.android.gms.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface cet {
}
