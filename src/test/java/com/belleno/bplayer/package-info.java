/** The tests draw and decode pictures as a phone does, so a missing art file shows the type's icon. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.belleno.bplayer;

import org.robolectric.annotation.GraphicsMode;
