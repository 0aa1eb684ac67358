package com.zaldenex.poweredbydub.assoc.mm.nysba;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.zaldenex.framework11.RobolectricTestBase;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks that the resources aapt packaged carry the ids that R.java gives them.
 */
public class ResourceIdsTest extends RobolectricTestBase {

	/**
	 * Every R name that the package defines has R's id, and every R id that the package
	 * defines carries R's name ('.' in a resource name is '_' in R).
	 */
	@Test
	public void packagedIdsMatchR() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String pkg = R.class.getPackage().getName();
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getFields()) {
				if (field.getType() != int.class || type == R.styleable.class) {
					continue;
				}
				String name = type.getSimpleName() + "/" + field.getName();
				int id = field.getInt(null);
				int packaged = res.getIdentifier(field.getName(), type.getSimpleName(), pkg);
				if (packaged != 0) {
					assertEquals(name, Integer.toHexString(id), Integer.toHexString(packaged));
				}
				String found;
				try {
					found = res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_');
				} catch (Resources.NotFoundException e) {
					continue;
				}
				assertEquals(Integer.toHexString(id), name, found);
			}
		}
	}
}
