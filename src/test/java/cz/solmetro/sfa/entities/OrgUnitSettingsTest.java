/*
 * The setting helper saves one active decimal setting per call. The test links an area to a scope
 * through a set member and spreads settings over that scope and another one. It then reads the
 * results through the static OrgUnitSettings getters.
 */
package cz.solmetro.sfa.entities;

import static cz.solmetro.sfa.entities.CustomerFilterTest.row;
import static org.junit.Assert.assertEquals;

import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.OrgUnitSetting;
import cz.solmetro.amber.entities.OrgUnitSettingType;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Photo settings per org unit: the setting of the area's scope with the lowest priority number
 * wins, other areas get the default.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgUnitSettingsTest {

    private static void setting(UUID type, UUID scope, String value, int priority) throws Exception {
        row(OrgUnitSetting.class, new JSONObject().put("Id", UUID.randomUUID()).put("SettingTypeId", type).put("OrgUnitScopeId", scope)
                .put("ValueDecimal", value).put("Priority", priority).put("State", "A").toString());
    }

    @Test
    public void areaScopeAndPriorityPickThePhotoSetting() throws Exception {
        UUID area = UUID.randomUUID();
        UUID scope = UUID.randomUUID();
        UUID otherScope = UUID.randomUUID();
        // Only scope has the area as a member; otherScope has none.
        row(OrgUnitSetMember.class, new JSONObject().put("Id", UUID.randomUUID()).put("EntitySetId", scope).put("OrgUnitId", area).toString());
        OrgUnitSettingType compression = row(OrgUnitSettingType.class, "{Id:'" + UUID.randomUUID() + "',Name:'c',Code:'PhotoCompression',State:'A'}");
        OrgUnitSettingType resolution = row(OrgUnitSettingType.class, "{Id:'" + UUID.randomUUID() + "',Name:'r',Code:'PhotoMaxResolution',State:'A'}");
        // Within the area's scope, priority 1 (60) beats priority 2 (70). The priority 0 value of
        // 10 is ignored because otherScope does not hold the area.
        setting(compression.getId(), scope, "70", 2);
        setting(compression.getId(), scope, "60", 1);
        setting(compression.getId(), otherScope, "10", 0);
        setting(resolution.getId(), otherScope, "800", 1);

        assertEquals(60, OrgUnitSettings.getPhotoCompression(area));
        // The only resolution setting sits in otherScope, so the area gets 1600, and an unknown
        // area gets 80 for compression.
        assertEquals(1600, OrgUnitSettings.getPhotoMaxResolution(area));
        assertEquals(80, OrgUnitSettings.getPhotoCompression(UUID.randomUUID()));
    }
}
