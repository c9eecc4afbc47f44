/*
 * SkuPackageHierarchy builds a forest of Nodes from a SKU's packages. Packages without a sub-unit
 * become roots, and every package whose sub-unit is a node's unit becomes a parent of that node,
 * recursively. _map indexes each package to all nodes built for it. The queries take a package's
 * first node and walk down toward its root, multiplying each package's sub-unit count along the
 * way.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.collections.CollectionBase;
import cz.solmetro.amber.collections.CollectionQuery;
import cz.solmetro.amber.collections.SetUtils;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.filters.SkuPackageFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Container for SkuPackage and sub UnitPackage hierarchy
 *
 */
public class SkuPackageHierarchy {
	/**
	 * Caps recursion depth, and packages beyond this depth get no node.
	 */
	private static final int MAX_LEVEL = 20;
	private final List<Node> _hierarchy;
	/**
	 * A package with no path to a root keeps an empty list, so queries on it return null or zero.
	 */
	private final Map<SkuPackage, List<Node>> _map;
	/**
	 * Current recursion depth; createNodes raises it on entry and lowers it on every exit.
	 */
	private int _level;

	public SkuPackageHierarchy(List<SkuPackage> packages) {
		_hierarchy = new ArrayList<Node>();
		_map = new HashMap<SkuPackage, List<Node>>();

		for (SkuPackage skuPackage : packages) {
			_map.put(skuPackage, new ArrayList<Node>());
		}

		// Root packages are those without a sub-unit.
		createNodes(_hierarchy, SetUtils.where(_map.keySet(), new SubUnitIsNullQuery()), null);
	}

	public static SkuPackageHierarchy createFor(Sku sku) {
		if (sku == null) {
			LogMessage.logWarning("SkuPackageHierarchy.createFor failed, sku is null");
			// A null SKU yields an empty hierarchy, with a logged warning instead of an exception.
			return new SkuPackageHierarchy(new ArrayList<SkuPackage>());
		}

		SkuPackageFilter skuPackageFilter = new SkuPackageFilter();
		skuPackageFilter.state = EntityState.Active;
		skuPackageFilter.skuUid = sku.getId();

		List<SkuPackage> packages = SfaApp.getInstance().getDao(SkuPackage.class).getByFilter(skuPackageFilter);

		return new SkuPackageHierarchy(packages);
	}

	public SkuPackage getSubPackage(SkuPackage skuPackage) {
		Node node = findFirstNode(skuPackage);

		if (node == null || node.getSubSkuPackageNode() == null)
			return null;

		return node.getSubSkuPackageNode().getSkuPackage();
	}

	/**
	 * Worked example: carton holds 4 packs and pack holds 6 pieces. getCountOf(carton, pack)
	 * multiplies by 4, moves to the pack node, matches its unit and returns 4. If the walk ends
	 * without reaching the unit, the result is zero. unit must be non-null.
	 */
	public SfaDecimal getCountOf(SkuPackage skuPackage, SkuPackageUnit unit) {
		Node node = findFirstNode(skuPackage);

		SfaDecimal count = SfaDecimal.ONE;

		while (node != null && node.getSkuPackage().getSubUnit() != null
				&& !node.getSkuPackage().getUnitUid().equals(unit.getId())) {
			count = count.multiply(node.getSkuPackage().getSubUnitCount());
			node = node.getSubSkuPackageNode();
		}

		if (node == null || !node.getSkuPackage().getUnitUid().equals(unit.getId()))
			return SfaDecimal.ZERO;

		return count;
	}

	/**
	 * Multiplies counts down to the first package without a sub-unit or without a count, for
	 * example carton → 4 × 6 = 24 pieces. An unknown package gives zero.
	 */
	public SfaDecimal getMinUnitCountOf(SkuPackage skuPackage) {
		Node node = findFirstNode(skuPackage);

		SfaDecimal count = SfaDecimal.ONE;

		while (node != null && node.getSkuPackage().getSubUnit() != null
				&& node.getSkuPackage().getSubUnitCount() != null) {
			count = count.multiply(node.getSkuPackage().getSubUnitCount());
			node = node.getSubSkuPackageNode();
		}

		// Search is only safe until first unit with no Count
		if (node == null)
			return SfaDecimal.ZERO;

		return count;
	}

	/**
	 * Each parent becomes a node under subUnit, is recorded in _map, and then recurses with every
	 * package whose sub-unit equals the parent's unit.
	 */
	private void createNodes(List<Node> nodes, List<SkuPackage> parents, Node subUnit) {
		_level++;
		if (_level > MAX_LEVEL) {
			_level--;
			return;
		}

		for (SkuPackage parent : parents) {

			Node newNode = new Node(parent, subUnit);
			nodes.add(newNode);
			_map.get(parent).add(newNode);

			// Several packages may share a sub-unit, so one node can have several parents, and a
			// package can appear under more than one chain.
			CollectionBase newParents = SetUtils.where(_map.keySet(), new SubUnitEqualQuery(parent.getUnitUid()));
			createNodes(newNode.getParents(), newParents, newNode);
		}
		_level--;
	}

	private Node findFirstNode(SkuPackage skuPackage) {
		List<Node> nodes = _map.get(skuPackage);
		if (nodes == null || nodes.size() <= 0)
			return null;

		return nodes.get(0);
	}

	private static class Node {
		private final SkuPackage _skuPackage;
		private final Node _subSkuPackageNode;
		private final List<Node> _parents;

		public Node(SkuPackage parent, Node child) {
			_skuPackage = parent;
			_subSkuPackageNode = child;
			_parents = new ArrayList<Node>();
		}

		public SkuPackage getSkuPackage() {
			return _skuPackage;
		}

		public Node getSubSkuPackageNode() {
			return _subSkuPackageNode;
		}

		public List<Node> getParents() {
			return _parents;
		}
	}

	private static class SubUnitEqualQuery implements CollectionQuery<SkuPackage, Boolean> {
		private final UUID _unitId;

		public SubUnitEqualQuery(UUID unitId) {
			_unitId = unitId;
		}

		@Override
		public Boolean apply(SkuPackage skuPackage) {
			return skuPackage.getSubUnitUid() != null && skuPackage.getSubUnitUid().equals(_unitId);
		}
	}

	private static class SubUnitIsNullQuery implements CollectionQuery<SkuPackage, Boolean> {
		@Override
		public Boolean apply(SkuPackage skuPackage) {
			return skuPackage.getSubUnitUid() == null;
		}
	}
}
