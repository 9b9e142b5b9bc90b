package com.brarano.avmessage.Utility;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

/**
 * The S3 client and TransferUtility that upload the user's photo, signed with credentials from
 * the Cognito identity pool. Built once, on first use. The "brarano.server" setting points both
 * services at that server (the stand-in server answers them).
 */
public class AmazonS3Util {

    private static final String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";
    private static final Regions REGION = Regions.US_EAST_1;
    private static final String SERVER_PROPERTY = "brarano.server";

    private static AmazonS3Client sS3Client;
    private static CognitoCachingCredentialsProvider sCredProvider;
    private static TransferUtility sTransferUtility;

    private static CognitoCachingCredentialsProvider getCredProvider(Context context) {
        if (sCredProvider == null) {
            AmazonCognitoIdentityClient cognito = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
            cognito.setRegion(Region.getRegion(REGION));
            if (!TextUtils.isEmpty(System.getProperty(SERVER_PROPERTY))) {
                cognito.setEndpoint(System.getProperty(SERVER_PROPERTY));
            }
            sCredProvider = new CognitoCachingCredentialsProvider(context.getApplicationContext(), null,
                    COGNITO_POOL_ID, null, null, cognito, null);
        }
        return sCredProvider;
    }

    private static AmazonS3Client getS3Client(Context context) {
        if (sS3Client == null) {
            sS3Client = new AmazonS3Client(getCredProvider(context));
            sS3Client.setRegion(Region.getRegion(REGION));
            if (!TextUtils.isEmpty(System.getProperty(SERVER_PROPERTY))) {
                sS3Client.setEndpoint(System.getProperty(SERVER_PROPERTY));
                sS3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            }
        }
        return sS3Client;
    }

    public static TransferUtility getTransferUtility(Context context) {
        if (sTransferUtility == null) {
            sTransferUtility = TransferUtility.builder()
                    .context(context.getApplicationContext())
                    .s3Client(getS3Client(context))
                    .build();
        }
        return sTransferUtility;
    }
}
