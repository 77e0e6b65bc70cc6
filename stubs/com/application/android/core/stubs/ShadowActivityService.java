package com.application.android.core.stubs;

import com.application.android.core.services.ActivityService;
import com.application.android.core.services.KernelClasses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for ActivityService's native in the kernel library: the recent file changes of the
 * logged-in user's spaces in the in-memory model in {@link Kernel}.
 */
@Implements(ActivityService.class)
public class ShadowActivityService {

	/** The node or a folder above it is in the trash. */
	private static boolean trashed(Kernel.Node node) {
		for (Kernel.Node n = node; n != null; n = Kernel.nodes.get(n.parentId)) {
			if (n.trash) {
				return true;
			}
		}
		return false;
	}

	/** Files changed at or after since (seconds), newest first, each once, at most max. */
	@Implementation
	protected static KernelClasses.ChangeList getFileList(long since, int max) {
		KernelClasses.ChangeList changes = new KernelClasses().new ChangeList();
		List<Kernel.Node> changed = new ArrayList<Kernel.Node>();
		synchronized (Kernel.class) {
			for (Kernel.Space space : Kernel.spacesOf(Kernel.user)) {
				for (Kernel.Node node : Kernel.nodes.values()) {
					if (node.spaceId == space.id && !node.folder && !trashed(node) && node.modified >= since * 1000) {
						changed.add(node);
					}
				}
			}
			Collections.sort(changed, new Comparator<Kernel.Node>() {
				@Override
				public int compare(Kernel.Node a, Kernel.Node b) {
					return Long.compare(b.modified, a.modified);
				}
			});
			for (Kernel.Node node : changed.subList(0, Math.min(max, changed.size()))) {
				changes.addRecentChange((int) node.spaceId, (int) node.id, Kernel.parentPath(node));
			}
		}
		return changes;
	}
}
