import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.ixrotia.repository.api.auth.HttpAuthHeader;
import org.ixrotia.repository.api.auth.HttpHeader;
import org.ixrotia.util.security.KeyTranslatorFactory;

/**
 * Signs a request header as a client does, then checks it as a server does.
 * Arguments: private key (PEM), public key (W3C XML), header file, request line, agent.
 */
public class SignRequest {
	private static final String KEY_NAME = "Authorization: nsdl-1.0";

	public static void main(String[] args) throws Exception {
		PrivateKey privateKey = KeyTranslatorFactory.getInstance("RSA", "PEM")
			.decodePrivateKey(KEY_NAME, Files.readString(Path.of(args[0])));
		PublicKey publicKey = KeyTranslatorFactory.getInstance("RSA", "W3C")
			.decodePublicKey(KEY_NAME, Files.readString(Path.of(args[1])));
		HttpHeader header = new HttpHeader(Files.readString(Path.of(args[2])));

		HttpHeader signed = HttpAuthHeader.sign(header, args[3], args[4], privateKey);
		System.out.print(signed);

		HttpAuthHeader received = new HttpAuthHeader(signed, args[3]);
		System.out.println("agent: " + received.getAgent());
		System.out.println("valid: " + received.isValid(publicKey));
	}
}
