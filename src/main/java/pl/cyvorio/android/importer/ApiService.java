package pl.cyvorio.android.importer;

import pl.cyvorio.android.model.remote.ApiResult;

/**
 * Remote service operations; each call reports its outcome through an ApiResult.
 */
public interface ApiService {

	/**
	 * Calls the server to authenticate the provided name and password.
	 * @param user
	 * @param password
	 */
	ApiResult login(String user, String password);
	
	/**
	 * Downloads data from the server for the provided token.
	 * @param token
	 */
	ApiResult fetch(String token);
	
	/**
	 * Downloads the workouts list.
	 */
	ApiResult fetchAll();

}
