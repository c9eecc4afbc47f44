/*
 * Gathers fixed ids of server catalogue rows into nested holder classes, grouped by the catalogue
 * they belong to. Code can then compare a loaded row's id with a named constant instead of a
 * literal. Each constant is parsed from its text once, when its nested class is first used.
 */
package cz.solmetro.sfa.entities;

import java.util.UUID;

/**
 * Ids of catalogue rows that the server delivers. They must stay the same as the ids in the
 * server's data.
 */
public final class CatalogContainer {

	/**
	 * The private constructor keeps the holder from being instantiated; it only groups the nested
	 * classes.
	 */
	private CatalogContainer() {
	}

	/**
	 * UUID.fromString runs while the nested class initializes. A malformed string here would throw
	 * IllegalArgumentException the first time any constant of that group is touched, not at
	 * compile time.
	 */
	public static final class ActivityTypes {
		/**
		 * Compare these constants with equals. UUID equality is by value, and an id read from a
		 * row need not be this same object.
		 */
		public static final UUID VISIT = UUID.fromString("99a30358-19dd-44f6-8383-0d4bbf8f4e10");
		public static final UUID ACQUISITION_VISIT = UUID.fromString("3d368fd3-80f2-4042-bddd-4ecc3717d53f");
	}

	public static final class AutomaxCustomerRelation {
		public static final UUID SUSPECT = UUID.fromString("4dda05b7-5875-4006-a959-9f19e3d9ee80");
		public static final UUID PROSPECT = UUID.fromString("83e7fbb4-95e4-4f32-94f9-1c160da49069");
		public static final UUID CUSTOMER = UUID.fromString("d6800bea-be33-4aaf-8087-2f684feb8f95");
		public static final UUID BRANCH = UUID.fromString("bfeec13c-a11d-4140-b203-0c890bd0ce31");
	}

	public static final class AutomaxOrgUnit {
		public static final UUID BLUE = UUID.fromString("d323ec9f-6336-45db-81ca-a803b12f7a9a");
		public static final UUID GREEN = UUID.fromString("b897f70d-ba85-400c-b2bf-82e35a7380c4");
		public static final UUID YELLOW = UUID.fromString("33effac4-a370-425a-a94c-4a4af7fcc6fe");
	}

	public static final class AutomaxPermission {
		public static final UUID SENSITIVE_DATA_VIEW = UUID.fromString("cb377084-c42d-4963-962d-b5c80d3ece62");
	}

	public static final class BlobTypes {
		public static final UUID ACTIVITY_ATTACHMENT = UUID.fromString("e3721294-fb86-4b30-a88b-ce3ae7e4c7f3");
		public static final UUID CUSTOMER_ATTACHMENT_TYPE = UUID.fromString("5566e1c9-110d-461f-a5cf-e512b077b78c");
		public static final UUID QUESTIONNAIRE_TYPE = UUID.fromString("ec9b6ebc-4db4-4a7b-a4bc-32c6833d1a94");
	}

	public static final class Countries {
		public static final UUID CZECH_REP = UUID.fromString("6f1c2a10-0000-4000-8000-000000000001");
	}

	public static final class CustomerHierarchies {
		public static final UUID OWNER = UUID.fromString("6f1c2a10-0000-4000-8000-000000000070");
	}

	public static final class CustomerHierarchyNodeTypes {
		public static final UUID HEADQUARTERS = UUID.fromString("32350a0b-6100-4173-b00a-e5b87ae07fd0");
		public static final UUID STORE = UUID.fromString("57f5965c-0153-4973-8edf-d2544b67dab9");
	}

	public static final class Permission {
		public static final UUID ACTIVITY_REALIZATION = UUID.fromString("e2aea766-a821-4615-b53b-1f973d4b5a80");
		public static final UUID ACTIVITY_REALIZATION_LIMITED = UUID.fromString("ef1d4c8b-e5b4-406c-9594-c443a2f2e14b");
		public static final UUID PHOTO_CREATE_FROM_FILE = UUID.fromString("6cd8d58b-419f-423b-b025-e8aaaa4e8035");
	}

	public static final class SkuStoreItemPurposes {
		public static final UUID SALE = UUID.fromString("327728bb-7251-4339-af43-0dadc1ddea9d");
	}

	public static final class SkuStoreTypes {
		public static final UUID CUSTOMER = UUID.fromString("2120729d-42b0-4917-8fc4-8336405e315c");
	}
}
