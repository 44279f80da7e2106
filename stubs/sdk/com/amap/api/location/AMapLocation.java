// Stand-in for the AMap location SDK: an Android fix with address fields.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String province = "";
    private String city = "";
    private String address = "";

    public AMapLocation(Location location) {
        super(location);
    }

    /**
     * Always gives error code 0 here, while the AMap SDK reports each fix's real error state.
     */
    public AMapLocException getAMapException() {
        return new AMapLocException(0);
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
