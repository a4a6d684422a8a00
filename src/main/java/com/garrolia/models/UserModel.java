/*
 * Models a user with contact fields, saved addresses, cards and roles, and answers whether the
 * user holds a given role for a given id. Role checks go through isRoleType. It turns each role's
 * role and type strings into indices of the ROLES and TYPES tables and compares them with
 * RoleModel's int constants. ModifyUserModel copies part of a user into a subclass that also
 * carries a password.
 */
package com.garrolia.models;

import java.util.ArrayList;

public class UserModel extends BaseModel {
    protected int id;
    protected String email, phone, first_name, last_name;
    protected ArrayList<AddressModel> addresses;
    protected CreditCardModel[] credit_cards;
    protected RoleModel[] roles;

    /**
     * Empty strings and an empty card array avoid nulls in getName and getCreditCards. addresses
     * and roles stay null, and only roles is covered later by getRoles.
     */
    public UserModel() {
        email = "";
        last_name = "";
        phone = "";
        first_name = "";
        credit_cards = new CreditCardModel[0];
    }

    public CreditCardModel[] getCreditCards() {
        return credit_cards;
    }

    public ArrayList<AddressModel> getAddresses() {
        return addresses;
    }

    public String getName() {
        return first_name + " " + last_name;
    }

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFirstName(String first) {
        this.first_name = first;
    }

    public void setLastName(String last) {
        this.last_name = last;
    }

    /**
     * Picks the address with the largest id, keeping the earlier one on ties. It starts from a new
     * blank model with id 0, so when no id is above 0 that blank model is returned; a null address
     * list throws.
     */
    public AddressModel getNewestAddress() {
        AddressModel newest = new AddressModel();
        newest.setId(0);
        for(AddressModel address : addresses) {
            if(address.getId() != null && address.getId() > newest.getId()) {
                newest = address;
            }
        }
        return newest;
    }

    public RoleModel[] getRoles() {
        return roles == null ? new RoleModel[0] : roles;
    }

    public boolean isEmployee(int store_id) {
        return isRoleType(RoleModel.ROLE_STORE, RoleModel.TYPE_EMPLOYEE, store_id);
    }

    /**
     * The index found equals the matching ROLE_ constant because ROLES lists the names in the same
     * order. Unknown text gives -1, and a null role throws.
     */
    private static int getRoleValue(String role) {
        for(int i = 0; i < RoleModel.ROLES.length; i++) {
            if(role.equals(RoleModel.ROLES[i])) {
                return i;
            }
        }
        return -1;
    }

    private static int getTypeValue(String type) {
        for(int i = 0; i < RoleModel.TYPES.length; i++) {
            if(type.equals(RoleModel.TYPES[i])) {
                return i;
            }
        }
        return -1;
    }

    public boolean isStoreManager(int store_id) {
        return isRoleType(RoleModel.ROLE_STORE, RoleModel.TYPE_MANAGER,  store_id);
    }

    /**
     * Runs the same check with the Brand role, comparing the argument with the ids of Brand roles.
     */
    public boolean isBrandManager(int store_id) {
        return isRoleType(RoleModel.ROLE_BRAND, RoleModel.TYPE_MANAGER, store_id);
    }

    public boolean isFranchiseManager(int store_id) {
        return isRoleType(RoleModel.ROLE_FRANCHISE, RoleModel.TYPE_MANAGER, store_id);
    }

    /**
     * A role with type "Manager", role "Store" and ids {5, 9} makes isStoreManager(9) true, but
     * isEmployee(9) and isBrandManager(9) false. A matching role with null ids throws.
     */
    private boolean isRoleType(int role, int type, int store_id) {
        for(RoleModel r : getRoles()) {
            if(getTypeValue(r.getType()) == type && getRoleValue(r.getRole()) == role) {
                for(int id : r.getIds()) if(store_id == id) return true;
            }
        }
        return false;
    }

    public void setCreditCards(CreditCardModel[] cards){
        credit_cards = cards;
    }

    public static class RoleModel extends BaseModel {
        protected String role, type;
        protected int [] ids;

        /**
         * Each ROLE_ value is an index into ROLES, and each TYPE_ value an index into TYPES; the
         * constants and arrays must keep the same order.
         */
        public static final int ROLE_STORE = 0;
        public static final int ROLE_FRANCHISE = 1;
        public static final int ROLE_BRAND = 2;
        private static final String [] ROLES = new String[] {"Store", "Franchise", "Brand"};

        public static final int TYPE_EMPLOYEE = 0;
        public static final int TYPE_MANAGER = 1;
        private static final String [] TYPES = new String[] {"Employee", "Manager"};

        public String getRole() {
            return role;
        }

        public String getType() {
            return type;
        }

        public int [] getIds() {
            return ids;
        }

    }

    public static class ModifyUserModel extends UserModel {
        public ModifyUserModel() {
            super();
        }

        /**
         * Copies id, email, names and the same addresses list. Phone, cards and roles keep the
         * values set during construction.
         */
        public void setUser(UserModel user) {
            this.addresses = user.addresses;
            this.email = user.email;
            this.first_name = user.first_name;
            this.last_name = user.last_name;
            this.id = user.id;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String password;
    }
}
