/*
 * Declares the Room queries for the devicecache table: inserts that overwrite a row with the same
 * key, deletes and column-by-column updates keyed by sessionId or dirName, and lookups by
 * directory, user and time window. Nearly every call returns an RxJava Maybe or Flowable, so
 * nothing touches the database until it is subscribed. getAllCaches is the one blocking read.
 */
package com.mivenix.farosh.services.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.mivenix.farosh.models.DeviceCache;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.List;

@Dao
public interface MivenixCacheDao {
    /**
     * On a key conflict the stored row is deleted and the new one written, and the emitted Long is
     * the row id of the written row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Maybe<Long> insertDeviceCache(DeviceCache deviceCache);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Maybe<List<Long>> insertAll(List<DeviceCache> deviceCaches);

    @Delete
    Maybe<Integer> deleteCache(DeviceCache deviceCache);

    @Update
    Maybe<Integer> updateDeviceCache(DeviceCache deviceCache);

    @Query("DELETE  FROM devicecache where dirName=:dirName")
    Maybe<Integer> deleteCache(String dirName);

    @Query("UPDATE devicecache SET duration = :duration WHERE sessionId = :sessionId")
    Maybe<Integer> updateDeviceCache(long sessionId, long duration);

    @Query("UPDATE devicecache SET progress = :progress WHERE sessionId = :sessionId")
    Maybe<Integer> updateProgress(long sessionId, long progress);

    /**
     * The read flag comes first and sessionId second, the reverse of updateDeviceCache(sessionId,
     * duration). The Integer is the number of rows changed, 0 when no row has that sessionId.
     */
    @Query("UPDATE devicecache SET isReaded = :isReaded WHERE sessionId = :sessionId")
    Maybe<Integer> updateReadStatus(int isReaded, long sessionId);

    @Query("UPDATE devicecache SET sectionId = :sectionId WHERE sessionId = :sessionId")
    Maybe<Integer> updateSection(long sectionId, long sessionId);

    @Query("SELECT * FROM devicecache  WHERE dirName IN (:diaName)")
    Maybe<DeviceCache> loadAllByDirName(String[] diaName);

    @Query("SELECT * FROM devicecache  WHERE dirName=:dirName")
    Maybe<DeviceCache> loadDeviceCacheByDirName(String dirName);

    @Query("SELECT * FROM devicecache")
    Flowable<List<DeviceCache>> getAll();

    /**
     * Runs on the caller's thread and returns only after the whole table has been read.
     */
    @Query("SELECT * FROM devicecache")
    List<DeviceCache> getAllCaches();

    @Query("SELECT * FROM devicecache  WHERE userId=:userId")
    Maybe<List<DeviceCache>> getDeviceCachesByUserId(long userId);

    /**
     * BETWEEN includes both ends, so rows whose createTime equals startTime or endTime are
     * returned too.
     */
    @Query("SELECT * FROM devicecache  WHERE userId=:userId AND createTime BETWEEN :startTime AND :endTime")
    Maybe<List<DeviceCache>> getDeviceCachesByUserIdAndPeriod(long userId, long startTime, long endTime);

    @Query("SELECT * FROM devicecache  WHERE userId=:userId AND sectionId=:sectionId AND createTime BETWEEN :startTime AND :endTime")
    Maybe<List<DeviceCache>> getDeviceCachesByUserIdAndSectionIdAndPeriod(long userId, long sectionId, long startTime, long endTime);
}
