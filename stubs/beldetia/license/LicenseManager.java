package beldetia.license;

/**
 * Stand-in for the licence service, which is not part of this project. It refuses every product,
 * so a calculation that checks its licence never runs from the command line.
 */
public class LicenseManager {

    /**
     * @return false: no product is licensed
     */
    public static boolean isLicensed(String productName, String licenseEnvironment) {
        return false;
    }
}
