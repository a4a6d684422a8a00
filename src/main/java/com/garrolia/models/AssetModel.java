/*
 * Stores an asset's pixel size and url, and reduces groups of assets to the narrowest asset in
 * each group.
 */
package com.garrolia.models;

public class AssetModel extends BaseModel {
    protected int width, height;
    protected String url;

    public AssetModel() {

    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Widths {300, 100, 100} in one row yield the first 100, because only a strictly smaller width
     * replaces the pick. Null input gives an empty array, and an empty row throws on index 0.
     */
    public static AssetModel[] getSmallAssets(AssetModel[][] assets) {
        AssetModel[] small_assets;
        if(assets == null) {
            small_assets = new AssetModel[0];
        } else {
            small_assets = new AssetModel[assets.length];
            for(int i = 0; i < assets.length; i++) {
                small_assets[i] = assets[i][0];
                for(int j = 0; j < assets[i].length; j++) {
                    if(assets[i][j].width < small_assets[i].width) {
                        small_assets[i] = assets[i][j];
                    }
                }
            }
        }
        return small_assets;
    }
}
