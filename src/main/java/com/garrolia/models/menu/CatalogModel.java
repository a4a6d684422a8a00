/*
 * Gson targets for the menu tree. A CategoryModel nests more categories in children and lists
 * BaseProductModel entries, and both carry an id, a name, a description and asset arrays.
 */
package com.garrolia.models.menu;

import com.garrolia.models.AssetModel;
import com.garrolia.models.BaseModel;

/**
 * The menu tree: categories hold sub-categories and products. Arrays missing from the JSON read as
 * empty arrays.
 */
public class CatalogModel {

    public static class CategoryModel extends BaseModel {
        protected int id;
        protected String name, description;
        protected AssetModel[][] assets;
        protected CategoryModel[] children;
        protected BaseProductModel[] products;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public AssetModel[][] getAssets() {
            // A null array becomes a new empty array on each call, so callers can loop without a
            // null check. The empty array is not stored in the field.
            return assets == null ? new AssetModel[0][] : assets;
        }

        public CategoryModel[] getChildren() {
            return children == null ? new CategoryModel[0] : children;
        }

        public BaseProductModel[] getProducts() {
            return products == null ? new BaseProductModel[0] : products;
        }
    }

    /**
     * Unlike CategoryModel, this extends BasePriceModel, the same base the cart classes use.
     */
    public static class BaseProductModel extends BasePriceModel {
        protected int id;
        protected String name, description;
        protected AssetModel[][] assets;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public AssetModel[][] getAssets() {
            // Same null-to-empty rule as CategoryModel.getAssets.
            return assets == null ? new AssetModel[0][] : assets;
        }
    }
}
