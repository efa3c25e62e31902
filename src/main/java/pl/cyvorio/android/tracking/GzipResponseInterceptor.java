package pl.cyvorio.android.tracking;

import b.a.a.e_2;
import b.a.a.f_2;
import b.a.a.k_2;
import b.a.a.s;
import b.a.a.u;

final class GzipResponseInterceptor implements u {

	@Override
	public final void process(s response, b.a.a.n.d context) {
		k_2 entity = response.b();
		if (entity != null) {
			e_2 encoding = entity.getContentEncoding();
			AppLogger.debug(ServerClient.logTag, "encoding: " + encoding);
			
			if (encoding != null) {
				for (f_2 next : encoding.e()) {
					AppLogger.debug(ServerClient.logTag, "headerElement: " + next.a() +
							" => " + next.b());
				}
				
				// wrap the entity so that gzip content is decompressed on read
				for (f_2 elem : encoding.e()) {
					if (elem.a().equalsIgnoreCase("gzip")) {
						AppLogger.debug(ServerClient.logTag, "gzip");
						response.a(new b.a.a.c.b.b_2(entity));
						return;
					}
				}
			}
			
		}
	}
}
