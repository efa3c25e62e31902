package pl.cyvorio.android.tracking;

/**
 * Vincenty Inverse Solution of Geodesics on the Ellipsoid 
 * Calculates the initial bearing between two points specified by latitude/longitude 
 * (in numeric degrees) using Vincenty inverse formula for ellipsoids 
 */
public final class VincentyInverse {

	/**
	 * 
	 * @param lat1 start latitude
	 * @param lon1 start longitude
	 * @param lat2 end latitude
	 * @param lon2 end longitude
	 * @return initial bearing between [lat1,lon1] and [lat2,lon2] in degrees
	 */
	public static float initialBearing (double lat1, double lon1, double lat2, double lon2) {
	    double distance = 0;
	    double alpha1 = 0;
	    double alpha2 = 0;

		// WGS-84 semi-major and semi-minor axes, in metres.
		double a = 6378137;
		double b = 6356752.3142;
 
		double f = (a - b) / a; // ellipsoid flattening

	  // Longitude difference in radians. U1 and U2 are the reduced latitudes on the ellipsoid.
	  double L = (lon2-lon1)* DE2RA;
	  double U1 = Math.atan((1-f) * Math.tan(DE2RA*(lat1)));
	  double U2 = Math.atan((1-f) * Math.tan(DE2RA*(lat2)));
	  double sinU1 = Math.sin(U1), cosU1 = Math.cos(U1);
	  double sinU2 = Math.sin(U2), cosU2 = Math.cos(U2);

	  // Allows at most 20 passes. If the loop does not converge, the last estimate is used.
	  double lambda = L, lambdaPrime, iterationLimit = 20;
	  
	  double sinLambda = 0, cosLambda = 0;
	  double sinSigma = 0, cosSigma = 0, sigma = 0;
	  double cosSqAlpha = 0;
	  double sinAlpha = 0;
	  double cos2SigmaM = 0;
	  double C = 0;

	  // Stops when lambda changes by less than 1e-12 relative to itself. With equal longitudes
	  // lambda stays 0, the division gives NaN, the test fails, and the loop runs to the limit
	  // with the same result.
	  do {
	    sinLambda = Math.sin(lambda); 
	    cosLambda = Math.cos(lambda);
	    sinSigma = Math.sqrt((cosU2*sinLambda) * (cosU2*sinLambda) + 
	      (cosU1*sinU2-sinU1*cosU2*cosLambda) * (cosU1*sinU2-sinU1*cosU2*cosLambda));
	    cosSigma = sinU1*sinU2 + cosU1*cosU2*cosLambda;
	    sigma = Math.atan2(sinSigma, cosSigma);
	    // coincident points: sinSigma=0
	    sinAlpha = sinSigma == 0 ? 0 : cosU1 * cosU2 * sinLambda / sinSigma;
	    cosSqAlpha = 1 - sinAlpha*sinAlpha;
	    // equatorial line: cosSqAlpha=0
	    cos2SigmaM = cosSqAlpha == 0 ? 0 : cosSigma - 2*sinU1*sinU2/cosSqAlpha;
	    C = f/16*cosSqAlpha*(4+f*(4-3*cosSqAlpha));
	    lambdaPrime = lambda;
	    lambda = L + (1-C) * f * sinAlpha *
	      (sigma + C*sinSigma*(cos2SigmaM+C*cosSigma*(-1+2*cos2SigmaM*cos2SigmaM)));

	  } while (!(Math.abs((lambda-lambdaPrime) / lambda) < 1e-12) && --iterationLimit>0);

	  double uSq = cosSqAlpha * (a*a - b*b) / (b*b);
	  double A = 1 + uSq/16384*(4096+uSq*(-768+uSq*(320-175*uSq)));
	  double B = uSq/1024 * (256+uSq*(-128+uSq*(74-47*uSq)));
	  double deltaSigma = B*sinSigma*(cos2SigmaM+B/4*(cosSigma*(-1+2*cos2SigmaM*cos2SigmaM)-
	    (B/6*cos2SigmaM*(-3+4*sinSigma*sinSigma)*(-3+4*cos2SigmaM*cos2SigmaM))));

	  distance = b*A*(sigma-deltaSigma);

	  // atan2 returns -pi to pi, so the result is in -180 to 180 degrees. Due west gives -90, not
	  // 270.
	  double fwdAz = Math.atan2(cosU2*sinLambda,  cosU1*sinU2-sinU1*cosU2*cosLambda);
	  double revAz = Math.atan2(cosU1*sinLambda, -sinU1*cosU2+cosU1*sinU2*cosLambda);

	  alpha1 = fwdAz*R2DEG;
	  alpha2 = revAz*R2DEG;

	  /** distance, initial bearing, final bearing */
		System.out.println("initialBearing: "+(float)alpha1+", finalBearing: "+(float)alpha2+", distance: "+(float)distance);
	  
	  return (float)alpha1;
	}

	/**
	 * These are pi/180 and 180/pi.
	 */
	private static final double DE2RA = 0.017453292519943295;		// (Degr. to rad)
	private static final double R2DEG = 57.29577951308232;		// (Radi. to degr)

}
