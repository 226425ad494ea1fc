/*
 * Declares the storage contract that a lightweight storage module implements. Callers address data
 * by a Scope_type plus a key and an optional second string, and the fixed-scope variants carry the
 * suffixes 4app, 4component and 4global. A separate group of methods handles log, log-group and
 * runtime records. Every method here is a concrete stub that returns false, null, 0 or
 * Boolean.FALSE, so an implementation overrides only what it supports and callers must treat those
 * values as "not handled".
 */
package com.wellebex.gmubase.Interface;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 轻量库接口，需要轻量库实现机具体逻辑
 * */
public abstract class ILightStorageManager {
    /**
     * Each scope pairs a lowercase storage name with a numeric index from 1 to 3, and index 0 is
     * left free so getIndex can use it to mean no match.
     */
    public enum Scope_type {
        App_lightgmu("app_lightgmu", 1),
        Component("component", 2),
        Component_global("component_global", 3);

        private String name;
        private int index;

        /**
         * This is a linear search over the constants by stored name: getIndex("component") returns
         * 2, while an unknown or differently cased string returns 0.
         */
        public static int getIndex(String type) {
            for (Scope_type c : Scope_type.values()) {
                if (c.getName().equals(type)) {
                    return c.getIndex();
                }
            }
            return 0;
        }

        /**
         * This reverse lookup returns the stored lowercase name, not the enum constant's Java
         * name: getName(3) gives "component_global", and any index outside 1..3 gives null.
         */
        public static String getName(int index) {
            for (Scope_type c : Scope_type.values()) {
                if (c.getIndex() == index) {
                    return c.name;
                }
            }
            return null;
        }

        // 构造方法
        private Scope_type(String name, int index) {
            this.name = name;
            this.index = index;
        }

        /**
         * The setters change the fields of the single shared constant, so the new value is seen by
         * every user of that scope and by the getIndex and getName lookups.
         */
        public void setIndex(int index) {
            this.index = index;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * This is a separate callback contract for one-time data migration, and nothing in this class
     * calls it.
     */
    public interface DataMigrateInterface {
        /*
         * 查询是否已经迁移过
         * @return true: 已经执行过迁移
         *        false: 没有执行过迁移
         */
        boolean hasMigrated();

        /*
         * 执行数据迁移，建议由Native异步操作来执行具体的迁移动作
         */
        void doMigrate();
    }

    public boolean update() {
        return false;
    };

    /**
     * The base version ignores its arguments and returns false, so a caller cannot tell an
     * unimplemented store from an absent entry.
     */
    public boolean contains(Scope_type scope_type, String key, String value) {
        return false;
    }

    public boolean contains4app(String key) {
        return false;
    }

    public boolean delete(Scope_type scope_type, String key, String value) {
        return false;
    }

    public boolean delete4component(String key, String value) {
        return false;
    }

    /**
     * It returns null rather than an empty list when not overridden, so callers that iterate the
     * result must check for null first.
     */
    public List<String> getAllkeys(Scope_type scope_type, String key) {
        return null;
    }

    public List<String> getAllkeys4component(String key) {
        return null;
    }

    /**
     * It returns 0 when not overridden, which reads the same as an empty entry.
     */
    public long getLength(Scope_type scope_type, String key) {
        return 0;
    }

    public long getLength4component(String key) {
        return 0;
    }

    public Object syncQuery(Scope_type scope_type, String key, String value) {
        return null;
    }

    public Object syncQuery4app(String key) {
        return null;
    }

    public Object syncQuery4component(String key, String value) {
        return null;
    }

    public Object getAllLogGroup() {
        return null;
    }

    /**
     * The insert overloads differ only in the static type of the last argument, and Java picks the
     * overload at compile time: a JSONObject held in an Object variable goes to the Object
     * version.
     */
    public boolean insert(Scope_type scope_type, String key, String value) {
        return false;
    }

    public boolean insert(Scope_type scope_type, String key, String value1, String value2) {
        return false;
    }

    public boolean insert(Scope_type scope_type, String key, String value1, Object value2) {
        return false;
    }

    public boolean insert(Scope_type scope_type, String key, String value1, JSONObject value2) {
        return false;
    }

    public boolean insert(Scope_type scope_type, String key, String value1, Number value2) {
        return false;
    }

    public boolean insert(Scope_type scope_type, String key, String value1, Boolean value2) {
        return false;
    }

    public boolean insertAll(Scope_type scope_type, String key, Map<String, Object> valueMap) {
        return false;
    }

    public boolean insert4app(String key, String value) {
        return false;
    }

    public boolean insert4app(String key, JSONObject value) {
        return false;
    }

    public boolean insert4app(String key, Number value) {
        return false;
    }

    public boolean insert4app(String key, Boolean value) {
        return false;
    }

    public boolean insert4app(String key) {
        return false;
    }

    public boolean insertAll4app(Map<String, Object> valueMap) {
        return false;
    }

    public boolean insert4component(String key, String value1, String value2) {
        return false;
    }

    public boolean insertAll4component(String key, Map<String, Object> valueMap) {
        return false;
    }

    public boolean insertAll4global(Map<String, Object> valueMap) {
        return false;
    }

    /**
     * The delete methods return an int, which is 0 in these stubs, so "nothing deleted" and "not
     * implemented" look the same to a caller.
     */
    public int deleteAllLogGroup() {
        return 0;
    }

    public int deleteAllLogs() {
        return 0;
    }

    public int deleteAllRuntimes() {
        return 0;
    }

    public boolean saveLog(String group_id, String logtype, String tag, String message, String time) {
        return false;
    }

    public boolean saveRuntime(String group_id, int type, int state, double time, String msg) {
        return false;
    }

    /**
     * Unlike the other save methods, this returns a String rather than a success flag, and null
     * when not overridden.
     */
    public String saveLogGroup(String group_name, String time, String user_id) {
        return null;
    }

    public int deleteLogsByGroupId(String group_id) {
        return 0;
    }

    public int deleteRuntimesByGroupId(String group_id) {
        return 0;
    }

    public int deleteLogGroup(String group_id) {
        return 0;
    }

    /**
     * It returns Boolean.FALSE rather than null, unlike the other getters, so a null check alone
     * does not detect the unimplemented case.
     */
    public Object getLogsByGroupId(String group_id) {
        return Boolean.FALSE;
    }

    public Object getRuntimesByGroupId(String group_id) {
        return null;
    }

    public Object getLogGroupById(String group_id) {
        return null;
    }

    public Object getLastRuntime() {
        return null;
    }


}
