import com.velrator.file.FtpClientConfig;
import com.velrator.file.upload.FtpPutDir;

/** Uploads a folder through FtpPutDir. Arguments: localDir remoteDir tranCode subDir(true/false) mode. */
public class PutDirExample {
    public static void main(String[] args) throws Exception {
        new FtpPutDir(args[0], args[1], args[2], Boolean.parseBoolean(args[3]), Integer.parseInt(args[4]),
                FtpClientConfig.getInstance()).doPutFileDir();
    }
}
