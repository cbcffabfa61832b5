// Stand-in for the camera library's set of device quirks, which is not in this repository.
package quirk;

import java.util.List;

public class QuirkSet {
	public final List quirks;

	public QuirkSet(List quirks) {
		this.quirks = quirks;
	}
}
