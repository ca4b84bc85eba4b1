/*
 * Carries a page of the user's dolls as Doll records, together with figures that come with the
 * list: a balance, an express fee, a free count and paging flags. Only the nested Doll implements
 * Serializable, so a single item can be put in an Intent or Bundle while the outer bean cannot.
 */
package com.obrodex.fuhaozhuawawaji.bean;

import java.io.Serializable;
import java.util.ArrayList;

public final class MyDollBean {

    public final static class Doll implements Serializable {

        private String machineImage;
        private int diamonds;
        private int id;
        private String machineName;
        /**
         * Seeded by the constructor and changeable through setChecked, so each item carries its
         * own selection flag.
         */
        private boolean checked;

        public final String getMachineImage() {
            return machineImage;
        }

        public final void setMachineImage(String machineImage) {
            this.machineImage = machineImage;
        }

        public final int getDiamonds() {
            return diamonds;
        }

        public final void setDiamonds(int diamonds) {
            this.diamonds = diamonds;
        }

        public final int getId() {
            return id;
        }

        public final void setId(int id) {
            this.id = id;
        }

        public final String getMachineName() {
            return machineName;
        }

        public final void setMachineName(String machineName) {
            this.machineName = machineName;
        }

        public final boolean getChecked() {
            return checked;
        }

        public final void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Parameters map by meaning, not by position: coins goes to diamonds, image to
         * machineImage, name to machineName and selectd to checked. For example, Doll(5, 12, img,
         * "A", false) gives diamonds 5, id 12 and checked false.
         */
        public Doll(
                int coins,
                int id,
                String image,
                String name,
                boolean selectd) {
            super();
            this.machineImage = image;
            this.diamonds = coins;
            this.id = id;
            this.machineName = name;
            this.checked = selectd;
        }
    }
    private int freeCount;
    private boolean hasNext;
    private int totalPages;
    private float balance;
    private float expressFee;
    /**
     * The same list object is stored and returned, so edits made through getVoList change this
     * bean's contents.
     */
    private ArrayList<Doll> voList;

    /**
     * The mapping again differs from the field order: coins becomes balance, express becomes
     * expressFee and used becomes freeCount. So MyDollBean(3.5f, 10f, 2, true, 1, list) stores
     * balance 3.5, expressFee 10, totalPages 2, hasNext true and freeCount 1.
     */
    public MyDollBean(
            float coins,
            float express,
            int totalPage,
            boolean hasNext,
            int used,
            ArrayList<Doll> children) {
        super();
        this.balance = coins;
        this.expressFee = express;
        this.freeCount = used;
        this.hasNext = hasNext;
        this.totalPages = totalPage;
        this.voList = children;
    }

    public final float getBalance() {
        return balance;
    }

    public final void setBalance(float balance) {
        this.balance = balance;
    }

    public final float getExpressFee() {
        return expressFee;
    }

    public final void setExpressFee(float expressFee) {
        this.expressFee = expressFee;
    }

    public final int getFreeCount() {
        return freeCount;
    }

    public final void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public final boolean getHasNext() {
        return hasNext;
    }

    public final void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public final int getTotalPages() {
        return totalPages;
    }

    public final void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public final ArrayList<Doll> getVoList() {
        return voList;
    }

    public final void setVoList(ArrayList<Doll> voList) {
        this.voList = voList;
    }
}
