/*
 * Checks that the drawable resources resolve through the generated R ids. ic_indicator keeps its
 * entry name and loads as a bitmap, and progress_animation loads as an animated rotation.
 */
package org.norredex.nativescript_image_cache_it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.AnimatedRotateDrawable;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheResourcesTest {

	@Test
	public void drawablesLoadAtTheCommittedIds() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("ic_indicator", context.getResources().getResourceEntryName(R.drawable.ic_indicator));
		assertTrue(context.getDrawable(R.drawable.ic_indicator) instanceof BitmapDrawable);
		assertTrue(context.getDrawable(R.drawable.progress_animation) instanceof AnimatedRotateDrawable);
	}
}
