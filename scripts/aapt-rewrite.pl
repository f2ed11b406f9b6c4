#!/usr/bin/perl
# Rewrites an unpacked AAR's res folder (argument) into forms that Debian's aapt (Android 10) reads:
# <id> and <font> items in values, format= on redeclared android: attrs, android:lStar in styleables,
# <macro> (inlined), percent dimens (fractions), and forward @id references in layouts.
use strict; use warnings;
my $res = shift;
my %macro;
my @files = glob("$res/*/*.xml");
sub slurp { local $/; open my $h, '<', $_[0] or die; my $s = <$h>; close $h; $s }
sub spit { open my $h, '>', $_[0] or die; print $h $_[1]; close $h }
for my $f (grep { m{/values[^/]*/} } @files) {
  my $s = slurp($f);
  while ($s =~ m{<macro name="([^"]+)">([^<]*)</macro>}g) { $macro{$1} = $2 }
}
for my $f (@files) {
  my $s = slurp($f); my $o = $s;
  if ($f =~ m{/values[^/]*/}) {
    $s =~ s{<macro name="[^"]+">[^<]*</macro>}{}g;
    $s =~ s{<id (name="[^"]*")\s*/>}{<item type="id" $1/>}g;
    $s =~ s{<id (name="[^"]*")>\s*</id>}{<item type="id" $1/>}g;
    $s =~ s{<font (name="[^"]*")>([^<]*)</font>}{<item type="font" $1>$2</item>}g;
    $s =~ s{(<attr name="android:[^"]*")\s+format="[^"]*"}{$1}g;
    $s =~ s{<attr format="[^"]*" (name="android:[^"]*")}{<attr $1}g;
    $s =~ s{<attr name="android:lStar"\s*/>}{<attr name="android_lStar" format="float"/>}g;
    $s =~ s{<dimen (name="[^"]*")>([-0-9.]+%)</dimen>}{<item type="dimen" $1 format="fraction">$2</item>}g;
  }
  $s =~ s{"\@id/}{"\@+id/}g if $f =~ m{/layout[^/]*/};
  for (1..3) { $s =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge }
  spit($f, $s) if $s ne $o;
}
