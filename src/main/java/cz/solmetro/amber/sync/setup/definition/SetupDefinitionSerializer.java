/*
 * Converts a SetupDefinition to and from JSON with flexjson. Serialization drops the class name
 * and explicitly includes the tables list, because flexjson leaves collections out by default.
 */
package cz.solmetro.amber.sync.setup.definition;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

public class SetupDefinitionSerializer {
	public String serialize(SetupDefinition setup) {
		return new JSONSerializer().exclude("class").include("tables").serialize(setup);
	}

	public SetupDefinition deserialize(String json) {
		return new JSONDeserializer<SetupDefinition>().use(null, SetupDefinition.class).deserialize(json);
	}
}
