/*
 * Checks that every int field of each nested R class that names a packaged resource resolves to a
 * resource with the same name and type. Fields whose id finds no resource are skipped, and the
 * count guards against a pass that checked almost nothing.
 */
package com.lanvero.taobao.bookstore;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Each field of R.java that names a packaged resource resolves to that resource. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void packagedResourcesKeepTheIdsOfRJava() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				// Fields are static, so no instance is passed.
				int id = field.getInt(null);
				String name;
				try {
					name = resources.getResourceEntryName(id);
				} catch (Resources.NotFoundException e) {
					// An id the resources do not know is skipped rather than failed.
					continue;
				}
				// Dots in entry names become underscores in field names, so an entry a.b must
				// match a field a_b.
				assertEquals(type.getSimpleName() + "." + field.getName(), field.getName(), name.replace('.', '_'));
				assertEquals(type.getSimpleName(), resources.getResourceTypeName(id));
				checked++;
			}
		}
		// More than 300 matches are required, so a run that skips nearly everything still fails.
		assertEquals(true, checked > 300);
	}
}
