/*
 * Holds one resource entry parsed from a JSON object: its resource path, size, hash and group,
 * plus names derived for storage. fileName puts the hash before the name PathUtils takes from
 * resource_path, and relativePath places that under resource_path's folder. fullPath joins a
 * caller's folder with resource_path. bytesDone is a progress counter that callers set.
 */
package com.callalin.pub.bar;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ResourceInfo implements Serializable{
    private String resourcePath;
    private long resourceSize;
    private String hash;
    private String group;

    private long bytesDone;
    private String fullPath;
    private String fileName;
    private String relativePath;

    /**
     * Keys are read in order, so a missing one leaves it and every later field unset.
     * resource_path is read first and, if present, still yields fullPath. A null obj leaves all
     * fields unset.
     */
    ResourceInfo(String crc32FolderPath, JSONObject obj) {
        if(obj != null) {
            try {
                resourcePath = obj.getString("resource_path");
                resourceSize = obj.getLong("resource_size");
                hash = obj.getString("resource_hash");
                group = obj.optString("group", NXPatcher.DEFAULT_GROUP_NAME);
                fileName = hash + "-" + com.callalin.pub.bar.util.PathUtils.getFileName(resourcePath, true);
                String crc32FolderName = com.callalin.pub.bar.util.PathUtils.getFolderName(resourcePath);
                // relativePath is fileName alone when getFolderName returns an empty string,
                // otherwise folder + "/" + fileName.
                relativePath = crc32FolderName.isEmpty() ? fileName
                        : crc32FolderName + "/" + fileName;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // fullPath stays null when either part is null or empty.
            if (resourcePath != null && crc32FolderPath != null) {
                if (resourcePath.length() > 0 && crc32FolderPath.length() > 0)
                    this.fullPath = crc32FolderPath + "/" + resourcePath;
            }
            bytesDone = 0;
        }

    }

    long getBytesDone() {
        return bytesDone;
    }

    void setBytesDone(long bytesDone) {
        this.bytesDone = bytesDone;
    }

    String getFullPath() {
        return fullPath;
    }

    String getGroup() {
        return group;
    }

    String getHash() {
        return hash;
    }

    String getResourcePath() {
        return resourcePath;
    }

    long getResourceSize() {
        return resourceSize;
    }

    public String getRelativePath() {
        return relativePath;
    }
}
