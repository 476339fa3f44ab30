// Temporary, for the dropbox backup branch only: the one constant of
// src/main/java/com/ixlevik/calculatorvault/backup/BackupToCloudService.java that the Dropbox screen
// reads, while that service is still out of the build on this branch. Delete this file when the
// service itself is brought into the build (the two would be a duplicate class). It sits outside
// the backup/ folder because the pom's exclude of backup/** applies to this source folder too.
package com.ixlevik.calculatorvault.backup;

public class BackupToCloudService {

    public static String backupFileName = "CalculatorVaultDB.txt";
}
