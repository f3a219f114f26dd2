// Placeholder for the Open Measurement service script that ad sessions inject.
var omidPlaceholder = true;
