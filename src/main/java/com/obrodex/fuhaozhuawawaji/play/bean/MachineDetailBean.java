/*
 * Holds one machine's details through plain getters and setters with no checks. Reference fields
 * stay null and numeric fields stay 0 until set. The nested types carry per-camera adjust values
 * and a list of VoListBean entries. In the shown code, DollDetailFragment reads name, size,
 * dollPicture and imagePath, and imagePath is used only when dollPicture is null or empty.
 */
package com.obrodex.fuhaozhuawawaji.play.bean;

import java.util.List;

public class MachineDetailBean {
    /**
     * Integer value with a default of 0; nothing here limits its range.
     */
    private int coin;
    /**
     * DollDetailFragment shows this list as the doll pictures when it is non-null and non-empty.
     * That fragment keeps this exact list reference rather than a copy.
     */
    private List<String> dollPicture;
    /**
     * Four float values for the front camera, each 0 until set.
     */
    private FrontCameraAdjustJsonBean frontCameraAdjustJson;
    private String frontCameraUrl;
    /**
     * Fallback picture source for DollDetailFragment. A value not starting with "http" gets a
     * fixed host prefix there.
     */
    private String imagePath;
    private int machineId;
    private String machineNo;
    private String name;
    private String newFrontCameraUrl;
    private String newFrontStreamKeyFull;
    private String newSideCameraUrl;
    private String newSideStreamKeyFull;
    /**
     * Plain count field with no bounds check.
     */
    private int onlookers;
    private SideCameraAdjustJsonBean sideCameraAdjustJson;
    private String sideCameraUrl;
    private String size;
    private String status;
    /**
     * List of VoListBean entries, null until set.
     */
    private List<VoListBean> voList;
    /**
     * Public field that is also reached through getvcrurl and setvcrurl, so writes from either
     * path change the same value.
     */
    public String vcrurl;

    public int getCoin() {
        return coin;
    }

    public List<String> getDollPicture() {
        return dollPicture;
    }

    public FrontCameraAdjustJsonBean getFrontCameraAdjustJson() {
        return frontCameraAdjustJson;
    }

    public String getFrontCameraUrl() {
        return frontCameraUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getMachineId() {
        return machineId;
    }

    public String getMachineNo() {
        return machineNo;
    }

    public String getName() {
        return name;
    }

    public String getNewFrontCameraUrl() {
        return newFrontCameraUrl;
    }

    public String getNewFrontStreamKeyFull() {
        return newFrontStreamKeyFull;
    }

    public String getNewSideCameraUrl() {
        return newSideCameraUrl;
    }

    public String getNewSideStreamKeyFull() {
        return newSideStreamKeyFull;
    }

    public int getOnlookers() {
        return onlookers;
    }

    public SideCameraAdjustJsonBean getSideCameraAdjustJson() {
        return sideCameraAdjustJson;
    }

    public String getSideCameraUrl() {
        return sideCameraUrl;
    }

    public String getSize() {
        return size;
    }

    public String getStatus() {
        return status;
    }

    public List<VoListBean> getVoList() {
        return voList;
    }

    /**
     * Lower-case accessor name, kept as it stands, that reads the public vcrurl field.
     */
    public String getvcrurl() {
        return this.vcrurl;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setDollPicture(List<String> dollPicture) {
        this.dollPicture = dollPicture;
    }

    public void setFrontCameraAdjustJson(FrontCameraAdjustJsonBean frontCameraAdjustJson) {
        this.frontCameraAdjustJson = frontCameraAdjustJson;
    }

    public void setFrontCameraUrl(String frontCameraUrl) {
        this.frontCameraUrl = frontCameraUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setMachineId(int machineId) {
        this.machineId = machineId;
    }

    public void setMachineNo(String machineNo) {
        this.machineNo = machineNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewFrontCameraUrl(String newFrontCameraUrl) {
        this.newFrontCameraUrl = newFrontCameraUrl;
    }

    public void setNewFrontStreamKeyFull(String newFrontStreamKeyFull) {
        this.newFrontStreamKeyFull = newFrontStreamKeyFull;
    }

    public void setNewSideCameraUrl(String newSideCameraUrl) {
        this.newSideCameraUrl = newSideCameraUrl;
    }

    public void setNewSideStreamKeyFull(String newSideStreamKeyFull) {
        this.newSideStreamKeyFull = newSideStreamKeyFull;
    }

    public void setOnlookers(int onlookers) {
        this.onlookers = onlookers;
    }

    public void setSideCameraAdjustJson(SideCameraAdjustJsonBean sideCameraAdjustJson) {
        this.sideCameraAdjustJson = sideCameraAdjustJson;
    }

    public void setSideCameraUrl(String sideCameraUrl) {
        this.sideCameraUrl = sideCameraUrl;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVoList(List<VoListBean> voList) {
        this.voList = voList;
    }

    /**
     * Writes the public vcrurl field; a direct field write has the same effect.
     */
    public void setvcrurl(String vcrurl) {
        this.vcrurl = vcrurl;
    }

    /**
     * Has the same four floats as SideCameraAdjustJsonBean but is a separate type, so a value of
     * one cannot be passed as the other.
     */
    public static class FrontCameraAdjustJsonBean {
        private float down;
        private float left;
        private float right;
        private float up;

        public float getDown() {
            return this.down;
        }

        public float getLeft() {
            return this.left;
        }

        public float getRight() {
            return this.right;
        }

        public float getUp() {
            return this.up;
        }

        public void setDown(float down) {
            this.down = down;
        }

        public void setLeft(float left) {
            this.left = left;
        }

        public void setRight(float right) {
            this.right = right;
        }

        public void setUp(float up) {
            this.up = up;
        }
    }

    /**
     * Holds the side camera's four float values. Like the front type, it does no checking and
     * defaults each value to 0.
     */
    public static class SideCameraAdjustJsonBean {
        private float down;
        private float left;
        private float right;
        private float up;

        public float getDown() {
            return this.down;
        }

        public float getLeft() {
            return this.left;
        }

        public float getRight() {
            return this.right;
        }

        public float getUp() {
            return this.up;
        }

        public void setDown(float down) {
            this.down = down;
        }

        public void setLeft(float left) {
            this.left = left;
        }

        public void setRight(float right) {
            this.right = right;
        }

        public void setUp(float up) {
            this.up = up;
        }
    }

    /**
     * Entry type for voList, holding an image path, a machine id, a name and a status. All fields
     * are plain values with no checks.
     */
    public static class VoListBean {
        private String imagePath;
        private int machineId;
        private String name;
        private String status;

        public String getImagePath() {
            return this.imagePath;
        }

        public int getMachineId() {
            return this.machineId;
        }

        public String getName() {
            return this.name;
        }

        public String getStatus() {
            return this.status;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setMachineId(int machineId) {
            this.machineId = machineId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
