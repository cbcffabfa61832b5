// Stand-in for the support library's permission requester, which is not in this repository.
package permissions;

public class PermissionRequester {
	public static int requestFlags;
}
