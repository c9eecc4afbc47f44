/*
 * Core module setup. On init it registers a DAO for each core entity type and JSON transformers
 * for UUID, SfaDate, ISfaEnum and SfaDecimal. It then turns on advanced logging on save for the
 * SequenceGeneratorData DAO and puts a ServerSelection.Source factory into the chest.
 * createConfigs supplies an AmberConfig keyed by its fully qualified class name.
 */
package cz.solmetro.amber.module;

import android.util.Log;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.config.AmberConfig;
import cz.solmetro.amber.dao.LogMessageDao;
import cz.solmetro.amber.dao.SfaDao;
import cz.solmetro.amber.dao.TenantDao;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobRelation;
import cz.solmetro.amber.entities.BlobSubType;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.CalendarDay;
import cz.solmetro.amber.entities.Chair;
import cz.solmetro.amber.entities.ComputedGroup;
import cz.solmetro.amber.entities.ComputedGroupMember;
import cz.solmetro.amber.entities.Country;
import cz.solmetro.amber.entities.CustomServerInstance;
import cz.solmetro.amber.entities.DefaultServerSelection;
import cz.solmetro.amber.entities.ISfaEnum;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.OrgUnitSetMember;
import cz.solmetro.amber.entities.OrgUnitSetting;
import cz.solmetro.amber.entities.OrgUnitSettingType;
import cz.solmetro.amber.entities.PermissionAssignment;
import cz.solmetro.amber.entities.SchedulingTriggerPlanItem;
import cz.solmetro.amber.entities.SequenceGeneratorData;
import cz.solmetro.amber.entities.ServerSelection;
import cz.solmetro.amber.entities.SettingCore;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.Tenant;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.json.SfaDateTransformer;
import cz.solmetro.amber.json.SfaDecimalTransformer;
import cz.solmetro.amber.json.SfaEnumTransformer;
import cz.solmetro.amber.json.UUIDTransformer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AmberModule extends Module {

    public AmberModule(Application app) {
        super(app);
    }

    @Override
    public void init() {
        Log.i("AmberModule", "Initialize module Amber");
        // registerDaos runs before the lookup below, which fetches the SequenceGeneratorData DAO
        // through Application.
        registerDaos();
        registerJsonTransformers();
        // Advanced logging on save is enabled only for SequenceGeneratorData; no other DAO here
        // gets it.
        Application.getInstance()
          .getDao(SequenceGeneratorData.class)
          .enableAdvancedLogOnSave();

        // The lambda ignores its argument v and builds a new DefaultServerSelection with a fresh
        // CustomServerInstance each time it is called.
        insertItemToChest(ServerSelection.Source.class, (ServerSelection.Source) v -> {
            return new DefaultServerSelection(app(), new CustomServerInstance());
        });
    }
    
    /**
     * Each entity gets the generic SfaDao bound to its own class, except LogMessage and Tenant,
     * which use their own LogMessageDao and TenantDao. A new core entity type needs its own line
     * here.
     */
    private void registerDaos() {
        registerDao(Country.class, new SfaDao<>(Country.class));
        registerDao(CalendarDay.class, new SfaDao<>(CalendarDay.class));
        registerDao(Blob.class, new SfaDao<>(Blob.class));
        registerDao(BlobRelation.class, new SfaDao<>(BlobRelation.class));
        registerDao(BlobSubType.class, new SfaDao<>(BlobSubType.class));
        registerDao(BlobType.class, new SfaDao<>(BlobType.class));
        registerDao(ComputedGroup.class, new SfaDao<>(ComputedGroup.class));
        registerDao(ComputedGroupMember.class, new SfaDao<>(ComputedGroupMember.class));
        registerDao(LogMessage.class, new LogMessageDao());
        registerDao(OrgUnitSetting.class, new SfaDao<>(OrgUnitSetting.class));
        registerDao(OrgUnitSettingType.class, new SfaDao<>(OrgUnitSettingType.class));
        registerDao(OrgUnitSetMember.class, new SfaDao<>(OrgUnitSetMember.class));
        registerDao(SettingCore.class, new SfaDao<>(SettingCore.class));
        registerDao(Tenant.class, new TenantDao());
        registerDao(User.class, new SfaDao<>(User.class));
        registerDao(Chair.class, new SfaDao<>(Chair.class));
        registerDao(OrgUnit.class, new SfaDao<>(OrgUnit.class));
        registerDao(SequenceGeneratorData.class, new SfaDao<>(SequenceGeneratorData.class));
        registerDao(SchedulingTriggerPlanItem.class, new SfaDao<>(SchedulingTriggerPlanItem.class));
        registerDao(PermissionAssignment.class, new SfaDao<>(PermissionAssignment.class));
    }

    /**
     * Each transformer is registered together with the type it converts; ISfaEnum is registered as
     * an interface type, not as a concrete class.
     */
    private void registerJsonTransformers() {
        registerJsonTransformer(new UUIDTransformer(), UUID.class);
        registerJsonTransformer(new SfaDateTransformer(), SfaDate.class);
        registerJsonTransformer(new SfaEnumTransformer(), ISfaEnum.class);
        registerJsonTransformer(new SfaDecimalTransformer(), SfaDecimal.class);
    }

    @Override
    public Map<String, Object> createConfigs() {
        Map<String, Object> configs = new HashMap<>();
        configs.put("cz.solmetro.amber.config.AmberConfig", new AmberConfig());
        return configs;
    }

}
