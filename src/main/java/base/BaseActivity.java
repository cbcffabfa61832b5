/*
 * Rejects request codes that use any bit above the low 16, such as 0x10000 or any negative value.
 */
package base;

import android.app.Activity;

public class BaseActivity extends Activity {

	public void validateRequestCode(int requestCode) {
		if ((requestCode & 0xFFFF0000) != 0)
			throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
	}
}
