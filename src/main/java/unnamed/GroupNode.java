/*
 * Tree node of type 72 that may hold a list of children. accept visits this node first and then
 * each child, depth first; a separate flag records that the node has been visited.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GroupNode extends Node implements Marked {
	public static final List EMPTY_CHILDREN;

	static {
		EMPTY_CHILDREN = Collections.unmodifiableList(new ArrayList<Node>());
	}

	public ArrayList children;
	public int childCount;
	public boolean visited;

	public GroupNode(int n) {
		super(n);
		this.type = 72;
	}

	@Override
	public final void accept(NodeVisitor visitor) {
		visitor.visit(this);
		// A null children list is walked as the shared empty list, so a node without children
		// visits only itself.
		for (Object child : this.children == null ? EMPTY_CHILDREN : this.children) {
			((Node) child).accept(visitor);
		}
	}

	@Override
	public final boolean isVisited() {
		return this.visited;
	}

	@Override
	public final void markVisited() {
		this.visited = true;
	}
}
