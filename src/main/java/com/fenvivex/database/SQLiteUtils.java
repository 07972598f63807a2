/*
 * Models a SQLite schema in memory and renders it as CREATE TABLE text. Columns carry Property
 * flags, each a distinct power of two. A Table gathers columns and, in makeCreateTableSQL, sorts
 * them into an autoincrement key or a list of plain primary keys before building the statement,
 * and a Database groups tables. getCreateTableSQL and getPrimaryKeys return null until
 * makeCreateTableSQL has run.
 */
package com.fenvivex.database;

import com.fenvivex.collection.ArrayMap;
import com.fenvivex.collection.CollectionUtil;
import com.fenvivex.collection.KeyValue;

/**
 * SQLite工具类
 * NotNull, //非空
    PrimaryKey, //主键
    AutoIncrementPrimaryKey, //自增主键
    Unique //唯一
 **/
public class SQLiteUtils {
    /**
     * Thrown by makecreateTableSQL when a table has both an autoincrement column and a plain
     * PrimaryKey column, since the statement can hold only one of the two key forms.
     */
    public static class BothInculdeAutoIncrementKeyAndOtherPrimaryKeyException
            extends
                RuntimeException {
        private static final long serialVersionUID = 1L;

        BothInculdeAutoIncrementKeyAndOtherPrimaryKeyException(Table table) {
            super(table.name + "这个表已经设置了一个自增主键，你丫的还想加多一个联合主键？对不起,SQLite不支持。");
        }
    }

    /**
     * NotNull, //非空
    PrimaryKey, //主键
    AutoIncrementPrimaryKey, //自增主键
    Unique //唯一
     **/
    public static enum Property implements KeyValue<Integer> {
        NotNull(0), //非空
        PrimaryKey(1), //主键
        AutoIncrementPrimaryKey(2), //自增主键
        Unique(3) //唯一
        ;

        public final int value;

        private Property(int bit) {
            // Gives 2^bit, so NotNull is 1, PrimaryKey 2, AutoIncrementPrimaryKey 4 and Unique 8;
            // no two share a bit, so flags combine with OR and are tested with AND.
            this.value = (int) Math.pow(2, bit);
        }

        /**
         * Keeps each constant whose bit is set in status; status 9 (1|8) yields NotNull and
         * Unique, and 0 yields an empty map.
         */
        public static ArrayMap<Integer, Property> parse(int status) {
            ArrayMap<Integer, Property> result = new ArrayMap<Integer, Property>();
            for (Property item : Property.values()) {
                if (item.value == (item.value & status)) {
                    result.put(item);
                }
            }
            return result;
        }

        /**
         * 是否包含某一个属性
         **/
        public static boolean includePropertyOf(Property property, int status) {
            // True only when all of the property's bits are in status: PrimaryKey against 9 gives
            // 2&9 = 0, so false.
            return property.value == (property.value & status);
        }

        /**
         * A null or empty array gives 0 and a repeated flag changes nothing, so
         * complexVaule(NotNull, Unique) is 9, which parse turns back into both flags.
         */
        public static int complexVaule(Property... propertys) {
            int result = 0;
            if (propertys != null) {
                for (Property vaule : propertys) {
                    result |= vaule.value;
                }
            }
            return result;
        }

        @Override
        public Integer getKey() {
            // The bit value is the key, which lets the SQL builders test flags with
            // containsKey(Property.X.value).
            return value;
        }
    }

    public static class Column implements KeyValue<String> {
        public final String name;
        public final String type;
        public final ArrayMap<Integer, Property> properties;

        public Column(String name, String type, Property... propertys) {
            this.name = name;
            this.type = type;
            properties = CollectionUtil.toArrayMap(propertys);
        }

        @Override
        public String getKey() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * 表
     */
    public static class Table implements KeyValue<String> {
        public final String name;
        private ArrayMap<String, Column> columns;
        private Column autoIncrementKey;
        private ArrayMap<String, Column> primaryKeys;
        private String createTableSQL;

        public Table(String name, Column... columns) {
            super();
            this.name = name;
            this.columns = CollectionUtil.toArrayMap(columns);
        }

        public void addColumn(Column... columns) {
            this.columns.putAll(CollectionUtil.toArrayMap(columns));
        }

        public ArrayMap<String, Column> getColumns() {
            return columns;
        }

        public String makeCreateTableSQL() {
            // primaryKeys is rebuilt on every call; if several columns carry
            // AutoIncrementPrimaryKey, the last one listed becomes autoIncrementKey.
            primaryKeys = new ArrayMap<String, Column>();
            for (Column column : columns.list()) {
                if (column.properties.containsKey(Property.AutoIncrementPrimaryKey.value)) {
                    autoIncrementKey = column;
                } else if (column.properties.containsKey(Property.PrimaryKey.value)) {
                    primaryKeys.put(column);
                }
            }
            createTableSQL = makecreateTableSQL(this);
            return createTableSQL;
        }

        public String getCreateTableSQL() {
            return createTableSQL;
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Expects primaryKeys to have been filled by makeCreateTableSQL. Each column adds its
         * name, its type text and NOT NULL or UNIQUE when flagged, then a comma; an autoincrement
         * column is always written as INTEGER PRIMARY KEY AUTOINCREMENT. If the list gives a
         * (INTEGER, NotNull) then b (TEXT, PrimaryKey), table t renders as CREATE TABLE `t` ( `a`
         * INTEGER NOT NULL,`b` TEXT,PRIMARY KEY (b));
         */
        public static String makecreateTableSQL(Table table) {
            if (table.autoIncrementKey != null && !table.primaryKeys.isEmpty()) {
                // 因为只能有一个主键，所以两者只能选其一，如果指定了自增主键，非自增主键可以不用考虑
                throw new BothInculdeAutoIncrementKeyAndOtherPrimaryKeyException(table);
            }
            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE `" + table.name + "` ( ");
            for (Column column : table.columns.list()) {
                if (column.properties.containsKey(Property.AutoIncrementPrimaryKey.value)) {
                    sql.append("`" + column.name + "` INTEGER PRIMARY KEY AUTOINCREMENT,");// 类型必须是
                    // INTEGER
                    // 语句才生效
                    continue;
                }
                sql.append("`" + column.name + "` " + column.type);
                if (column.properties.contains(Property.NotNull)) {
                    sql.append(" NOT NULL");
                }
                if (column.properties.contains(Property.Unique)) {
                    sql.append(" UNIQUE");
                }
                sql.append(",");
            }
            // With plain keys, the column list's trailing comma stays as the separator before
            // PRIMARY KEY and only the comma after the last key name is cut; otherwise the column
            // list's own trailing comma is cut.
            if (!table.primaryKeys.isEmpty() && table.autoIncrementKey == null) {
                sql.append("PRIMARY KEY (");// 自增主键可以不用
                for (Column column : table.primaryKeys.list()) {
                    sql.append(column.name + ",");
                }
                sql.delete(sql.length() - 1, sql.length());
                sql.append(")");
            } else {
                sql.delete(sql.length() - 1, sql.length());
            }
            sql.append(");");
            return sql.toString();
        }

        public ArrayMap<String, Column> getPrimaryKeys() {
            return primaryKeys;
        }

        public Column getAutoIncrementKey() {
            return autoIncrementKey;
        }

        @Override
        public String getKey() {
            return name;
        }
    }

    public static class Database {
        private String name;
        private ArrayMap<String, Table> tables;

        public Database() {
            this(null);
        }

        public Database(String name, Table... tables) {
            this.name = name;
            this.tables = CollectionUtil.toArrayMap(tables);
        }

        public void addTable(Table... tables) {
            this.tables.putAll(CollectionUtil.toArrayMap(tables));
        }

        public ArrayMap<String, Table> getTables() {
            return tables;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
