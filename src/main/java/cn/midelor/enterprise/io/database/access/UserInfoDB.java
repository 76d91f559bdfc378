/*
 * Singleton access to the local user table. saveUser replaces the password with a SHA-256 hex
 * digest of name, a colon and the password, removes other rows with the same name, then writes the
 * user. queryUser recomputes the same digest from the entered password to match a stored login,
 * optionally narrowed by id and merchant number. Both paths must build the digest identically, so
 * changing its input format makes every saved login stop matching.
 */
package cn.midelor.enterprise.io.database.access;

import cn.midelor.enterprise.MainApplication;
import cn.midelor.enterprise.bussiness.model.UserModel;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

/**
 * 本地用户表：登录成功的用户保存在这里（每个登录名只留最近一次登录的用户）。
 * 密码不以明文保存，只保存登录名加密码的 SHA-256 摘要。
 */
public class UserInfoDB {
    private static UserInfoDB instance;

    public static synchronized UserInfoDB getInstance() {
        if (instance == null) {
            instance = new UserInfoDB();
        }
        return instance;
    }

    private Dao<UserModel, Long> getDao() throws SQLException {
        return MainApplication.getContext().getHelper().getDao(UserModel.class);
    }

    /**
     * 保存（或更新）登录成功的用户，password 为登录时输入的密码
     */
    public void saveUser(UserModel user, String password) throws SQLException {
        Dao<UserModel, Long> dao = getDao();
        // Overwrites the caller's pwd field, so after saving, the object holds the digest rather
        // than the entered password.
        user.pwd = digest(user.name, password);
        // 同一登录名只留一条，queryUserByName 总是得到最近登录的用户
        DeleteBuilder<UserModel, Long> deleteBuilder = dao.deleteBuilder();
        // Keeps the row with this user's own id, so the following createOrUpdate updates that row
        // instead of leaving two. Saving name "a" as id 5 and then as id 7 leaves only id 7.
        deleteBuilder.where().eq("name", new SelectArg(user.name)).and().ne("id", new SelectArg(user.id));
        deleteBuilder.delete();
        // The upsert is keyed on id, so a user saved again with the same id replaces its stored
        // fields.
        dao.createOrUpdate(user);
    }

    /**
     * 按登录名和密码查找本地用户；id 不为 0 时还须 id 相同，merchantId 不为 null 时还须商户号相同。
     * 找不到时返回 null。
     */
    public UserModel queryUser(long id, String name, String pwd, Object merchantId) throws SQLException {
        QueryBuilder<UserModel, Long> queryBuilder = getDao().queryBuilder();
        Where<UserModel, Long> where = queryBuilder.where();
        where.eq("name", new SelectArg(name)).and().eq("pwd", new SelectArg(digest(name, pwd)));
        // An id of 0 means any id matches.
        if (id != 0) {
            where.and().eq("id", new SelectArg(id));
        }
        // Compared by its toString form, so the number 100 and the string "100" match the same
        // row.
        if (merchantId != null) {
            where.and().eq("merchantId", new SelectArg(merchantId.toString()));
        }
        // Returns null when nothing matches. Because saveUser keeps one row per name, at most one
        // row matches when all saves go through it.
        return queryBuilder.queryForFirst();
    }

    /**
     * 按登录名查找本地用户，找不到时返回 null
     */
    public UserModel queryUserByName(String name) throws SQLException {
        // Finds the single row saveUser kept for this name, which belongs to the most recent
        // login.
        QueryBuilder<UserModel, Long> queryBuilder = getDao().queryBuilder();
        queryBuilder.where().eq("name", new SelectArg(name));
        return queryBuilder.queryForFirst();
    }

    private static String digest(String name, String pwd) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // A null password hashes the same as an empty one. Including the name means equal
            // passwords under different names give different digests.
            byte[] bytes = md.digest((name + ":" + (pwd == null ? "" : pwd)).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0..255, so -1 becomes "ff" and the result is
                // always 64 lowercase hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support SHA-256, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }
}
